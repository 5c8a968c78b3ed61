/*
 * Holds one row of a ranking list as Strings under snake_case names. It has the same totals, mask
 * name and avatar as RankInfo, but rownum and u_id where RankInfo has num and user_id. Accessor
 * names copy the field names, underscores included. Values go in and out unchanged with no
 * parsing, so numeric text stays text and unset fields read as null.
 */
package com.syberen.werow.bean.home;

public class RankList {
    private String total_ms;
    private String total_num;
    private String u_mask_name;
    private String total_km;
    private String u_ico;
    private String rownum;
    private String u_id;

    public String getTotal_ms() {
        return total_ms;
    }

    public void setTotal_ms(String total_ms) {
        this.total_ms = total_ms;
    }

    public String getTotal_km() {
        return total_km;
    }

    public void setTotal_km(String total_km) {
        this.total_km = total_km;
    }

    public String getRownum() {
        return rownum;
    }

    public void setRownum(String rownum) {
        this.rownum = rownum;
    }

    public String getU_mask_name() {
        return u_mask_name;
    }

    public void setU_mask_name(String u_mask_name) {
        this.u_mask_name = u_mask_name;
    }

    public String getU_ico() {
        return u_ico;
    }

    public void setU_ico(String u_ico) {
        this.u_ico = u_ico;
    }

    public String getU_id() {
        return u_id;
    }

    public void setU_id(String u_id) {
        this.u_id = u_id;
    }

    public String getTotal_num() {
        return total_num;
    }

    public void setTotal_num(String total_num) {
        this.total_num = total_num;
    }
}
