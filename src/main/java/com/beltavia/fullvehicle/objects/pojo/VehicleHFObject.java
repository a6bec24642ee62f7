/*
 * Serializable holder for one planned follow-up visit: a tick flag, a date string, the responsible
 * staff and the TrackTimeSet it came from. The nested TrackTimeSet carries only a template id.
 * Neither class extends MetaObject, so the reflective association and detail handling of
 * MetaObject does not apply to them.
 */
package com.beltavia.fullvehicle.objects.pojo;

import com.beltavia.sm.objects.po.MS_Staff_Base;

import java.io.Serializable;

/**
 * 出厂后要安排的一项回访 (由综合回访设置产生, 工单画面上勾选后生成跟进计划)
 */
public class VehicleHFObject implements Serializable {
	private static final long serialVersionUID = 1L;

	/** 勾选的才生成回访计划 */
	private Boolean status;

	/** 回访日期 yyyy/MM/dd */
	private String strdate;

	/** 负责人 */
	private MS_Staff_Base staff;

	/** 所依据的回访设置 */
	private TrackTimeSet tts;

	public Boolean getStatus() {
		return status;
	}

	public void setStatus(Boolean status) {
		this.status = status;
	}

	public String getStrdate() {
		return strdate;
	}

	public void setStrdate(String strdate) {
		this.strdate = strdate;
	}

	public MS_Staff_Base getStaff() {
		return staff;
	}

	public void setStaff(MS_Staff_Base staff) {
		this.staff = staff;
	}

	public TrackTimeSet getTts() {
		return tts;
	}

	public void setTts(TrackTimeSet tts) {
		this.tts = tts;
	}

	/**
	 * 综合回访设置的一项: 所用的回访模板
	 */
	public static class TrackTimeSet implements Serializable {
		private static final long serialVersionUID = 1L;

		/** 回访模板 id, 即跟进计划的 track_title_id */
		private Long template;

		public Long getTemplate() {
			return template;
		}

		public void setTemplate(Long template) {
			this.template = template;
		}
	}
}
