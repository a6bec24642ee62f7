/*
 * Holds system settings as public static fields, each keeping its default here until a static
 * initializer, run once when the class is first loaded, overwrites it from the SysParameter row
 * whose code equals the field name ignoring case. Values are converted by the field's type: int
 * fields are parsed, boolean fields are true only for "1" or "true", and the rest take the trimmed
 * text. A field with no matching row, or whose row has a null value, keeps its default.
 * getParameter reads one row straight from the database on each call and does not touch the
 * fields.
 */
package com.beltavia.basic;

import com.beltavia.admin.objects.po.SysParameter;
import com.beltavia.basic.cmd.BaseDAO;
import com.beltavia.debug.Debuger;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

/**
 * 系统设置: 每个栏位取编号为其大写名的 SysParameter 的值 (如 sv006 取 SV006), 没有的用默认值
 */
public class SysSet {
	/** 金额小数位 */
	public static int amount_decimal = 2;
	/** 1: 使用保险期 */
	public static int jc003 = 0;
	/** 1: 保险、索赔项目用保险、索赔工时价格 */
	public static int sy014 = 1;
	public static int sy015 = 1;
	/** 0: 不允许输入负数 */
	public static int sy105 = 0;
	public static int sy007 = 0;
	/** 条码带批次, 以 msbarcode001_str 分隔 */
	public static int msbarcode001 = 0;
	public static String msbarcode001_str = "*";
	public static int sv009 = 0;
	public static int sv019 = 0;
	public static int sv038 = 0;
	/** 完工后回访: 0 不产生, 1 完工时产生, 2 结算时产生 */
	public static int sv006 = 1;
	public static int sv0062 = 0;
	public static int sv030 = 0;
	/** 回访的时机: 0 结算, 1 出厂 */
	public static int svms6 = 0;
	/** 外部客户用的车辆编号 */
	public static String sv005 = "";
	public static boolean sy032 = true;
	public static boolean sy033 = false;
	public static boolean sv039 = false;
	public static boolean sm028 = false;
	/** 仓库确认后仍可修改 */
	public static boolean sv011 = false;
	public static boolean sy079 = false;
	public static boolean svms1 = false;
	public static boolean svms5 = false;
	/** 未到打印所需状态时是否可以打印 */
	public static boolean sy003 = true;
	/** 车型不存在时自动新增 */
	public static boolean sv032 = false;
	/** 商品的四个属性: 名称, 不存在时是否可以新增 */
	public static String sm001_name = "颜色";
	public static String sm002_name = "规格";
	public static String sm003_name = "产地";
	public static String sm004_name = "等级";
	public static boolean sm001check = true;
	public static boolean sm002check = true;
	public static boolean sm003check = true;
	public static boolean sm004check = true;

	static {
		// Any exception, from the query or from a value that does not parse, lands in the catch
		// below and ends the loading, so fields not yet reached keep their defaults.
		try {
			// All rows are read in one query and reused for every field.
			List list = new BaseDAO().queryAll("from SysParameter");
			for (Field field : SysSet.class.getFields()) {
				if (!Modifier.isStatic(field.getModifiers()))
					continue;
				// Every matching row is applied in list order, so when two rows share a code
				// ignoring case, the later one wins.
				for (Object one : list) {
					SysParameter p = (SysParameter) one;
					// A null value is skipped so the default stays, but an empty value still
					// passes and, for an int field, fails to parse.
					if (field.getName().equalsIgnoreCase(p.getCode()) && p.getParam_value() != null)
						setValue(field, p.getParam_value().trim());
				}
			}
		} catch (Exception e) {
			Debuger.handle(e);
		}
	}

	/**
	 * Passing null as the target works because only static fields reach here.
	 */
	private static void setValue(Field field, String value) throws IllegalAccessException {
		// For example "TRUE" or "1" give true while "0", "yes" or "" give false; "2" parses for an
		// int field, but "2.0" throws NumberFormatException to the caller.
		if (field.getType() == int.class)
			field.setInt(null, Integer.parseInt(value));
		else if (field.getType() == boolean.class)
			field.setBoolean(null, "1".equals(value) || "true".equalsIgnoreCase(value));
		else
			field.set(null, value);
	}

	/** 编号为 code 的系统参数, 没有则为 null */
	public static SysParameter getParameter(String code) {
		// Runs a fresh query on every call and neither reads nor updates the static fields loaded
		// above.
		return (SysParameter) new BaseDAO().selectFirstByParams("from SysParameter vo where vo.code = ?1", code);
	}
}
