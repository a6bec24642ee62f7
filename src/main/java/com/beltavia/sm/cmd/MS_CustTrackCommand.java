/*
 * Looks up and updates follow-up plans that are still open through the inherited DAO. Both finders
 * build HQL on the shared OPEN prefix and pass the result list to first, which takes the top row
 * in the query's order and initialises it. updateTrackStatus reads the inherited metaobject, so
 * that object must already be the saved plan when it is called.
 */
package com.beltavia.sm.cmd;

import com.beltavia.basic.cmd.BaseCommand;
import com.beltavia.sm.objects.po.MS_CustTrack;

import java.util.ArrayList;
import java.util.List;

/**
 * 跟进计划的存取; 未完成的计划 STATUS 为空或 0
 */
public class MS_CustTrackCommand extends BaseCommand {

	/**
	 * coalesce treats a null status as 0, so plans never given a status count as open alongside
	 * those with status 0.
	 */
	private static final String OPEN = "select vo from com.beltavia.sm.objects.po.MS_CustTrack vo where coalesce(vo.status, 0) = 0";

	/** 工单 sv_id 为该车辆产生的某类未完成跟进计划, 没有则为 null (已完成的回访不动) */
	public MS_CustTrack getExistSVTrackBill(Long sv_id, Long vehicle_id, Integer track_type) {
		// Ascending id order makes first return the oldest matching open plan.
		return first(getDAO().queryByParams(OPEN + " and vo.sv_id = ?1 and vo.vehicle.id = ?2 and vo.track_type = ?3 order by vo.id",
				sv_id, vehicle_id, track_type));
	}

	/**
	 * 同一车辆 (没有车辆时同一客户) 同类同回访模板的未完成计划, 没有则为 null;
	 * 有则由新工单接手 (改它的工单、负责人和日期), 不再另建
	 */
	public MS_CustTrack findMS_CustTrack(MS_CustTrack track, Long track_title_id) {
		List params = new ArrayList();
		StringBuilder hql = new StringBuilder(OPEN);
		params.add(track.getTrack_type());
		// Each placeholder number is taken from params.size() right after the add, so ?n always
		// matches its position in the array passed to the query; e.g. with a title id the vehicle
		// id becomes ?3, without one it becomes ?2.
		hql.append(" and vo.track_type = ?").append(params.size());
		if (track_title_id == null) {
			hql.append(" and vo.track_title_id is null");
		} else {
			params.add(track_title_id);
			hql.append(" and vo.track_title_id = ?").append(params.size());
		}
		// A vehicle that reports itself empty is treated like no vehicle, and the match falls back
		// to the customer with a null vehicle.
		if (track.getVehicle() != null && !track.getVehicle().isEmpty()) {
			params.add(track.getVehicle().getId());
			hql.append(" and vo.vehicle.id = ?").append(params.size());
		} else if (track.getCustomer() != null) {
			params.add(track.getCustomer());
			hql.append(" and vo.vehicle is null and vo.customer = ?").append(params.size());
		} else {
			// With neither vehicle nor customer there is nothing to match on, so no plan is
			// returned and no query runs.
			return null;
		}
		// Descending id order makes first return the newest matching plan, the opposite of
		// getExistSVTrackBill.
		return first(getDAO().queryByParams(hql.append(" order by vo.id desc").toString(), params.toArray()));
	}

	/**
	 * 刚存的计划的客户: 下次回访日 (MS_Customer.next_date) 改为该客户未完成计划中最早的计划日期 (都没有日期时不改)
	 */
	public void updateTrackStatus() {
		MS_CustTrack track = (MS_CustTrack) metaobject;
		if (track == null || track.getCustomer() == null)
			return;
		String open = " from com.beltavia.sm.objects.po.MS_CustTrack t where t.customer = ?1 and coalesce(t.status, 0) = 0 and t.next_date is not null";
		// The exists guard leaves next_date untouched when the customer has no open plan with a
		// date; without it the subquery's min would be null and would overwrite the old date. Both
		// subqueries reuse ?1, the customer.
		getDAO().executeHQL("update com.beltavia.sm.objects.po.MS_Customer c set c.next_date = (select min(t.next_date)" + open + ")"
				+ " where c.id = ?1 and exists (select t.id" + open + ")", track.getCustomer());
	}

	private static MS_CustTrack first(List list) {
		if (list.isEmpty())
			return null;
		MS_CustTrack one = (MS_CustTrack) list.get(0);
		one.initMaster();
		return one;
	}
}
