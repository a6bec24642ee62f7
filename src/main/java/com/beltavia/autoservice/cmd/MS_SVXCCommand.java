package com.beltavia.autoservice.cmd;

import com.beltavia.basic.cmd.BaseCommand;

/**
 * 洗车单的存取 (新增用 BaseCommand 的 insertObject, 编号顺序产生)
 */
public class MS_SVXCCommand extends BaseCommand {
}
