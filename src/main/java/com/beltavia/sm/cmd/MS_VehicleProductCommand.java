package com.beltavia.sm.cmd;

import com.beltavia.basic.cmd.BaseCommand;

/**
 * 车型档案的存取 (工单只用它的 DAO 读车型的按月保养间隔)
 */
public class MS_VehicleProductCommand extends BaseCommand {
}
