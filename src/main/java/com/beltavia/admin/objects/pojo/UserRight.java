package com.beltavia.admin.objects.pojo;

/**
 * 一个模块的权限, 每个字母一项: B 浏览, A 新增, E 修改, D 删除, C 审核, U 反审核, P 打印
 */
public class UserRight {
	private final String right;

	public UserRight(String right) {
		this.right = right == null ? "" : right;
	}

	private boolean has(char c) {
		return right.indexOf(c) >= 0;
	}

	public boolean canEdit() {
		return has('E');
	}

	public boolean canConfirm() {
		return has('C');
	}

	public boolean canUnConfirm() {
		return has('U');
	}
}
