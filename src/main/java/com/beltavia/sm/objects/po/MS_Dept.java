package com.beltavia.sm.objects.po;

import com.beltavia.basic.meta.MetaObject;

/**
 * 部门
 */
public class MS_Dept extends MetaObject {
	private static final long serialVersionUID = 1L;

	private String dept_name;

	/** 0 总公司, 1 分公司, 2 加盟店, 3 普通部门 */
	private Integer dept_type;

	public String getDept_name() {
		return dept_name;
	}

	public void setDept_name(String dept_name) {
		this.dept_name = dept_name;
	}

	public Integer getDept_type() {
		return dept_type;
	}

	public void setDept_type(Integer dept_type) {
		this.dept_type = dept_type;
	}
}
