/*
 * A row label and its selected flag, both public and set together by the constructor.
 */
package com.transsion.xuanniao.lib.model.data;

/**
 * One row of a select dialog.
 */
public class SelectDialogItem {
    public String name;
    public boolean isSelect;

    public SelectDialogItem(String name, boolean isSelect) {
        this.name = name;
        this.isSelect = isSelect;
    }
}
