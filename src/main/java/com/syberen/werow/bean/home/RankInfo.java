/*
 * Carries one ranking entry under snake_case names, with every value, counts and totals included,
 * held as a String. Getters and setters keep the underscores, as getTotal_km for total_km, so
 * renaming a field means renaming both of its accessors. Nothing here parses or checks values, so
 * empty or non-numeric text passes through unchanged and unset fields read as null.
 */
package com.syberen.werow.bean.home;

public class RankInfo {
    private String user_id;
    private String total_km;
    private String total_ms;
    private String num;
    private String u_ico;
    private String total_num;
    private String u_mask_name;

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

    public String getNum() {
        return num;
    }

    public void setNum(String num) {
        this.num = num;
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

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getTotal_num() {
        return total_num;
    }

    public void setTotal_num(String total_num) {
        this.total_num = total_num;
    }
}
