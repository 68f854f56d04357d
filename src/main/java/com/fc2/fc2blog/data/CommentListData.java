/*
 * A Comment plus an entry number kept apart from the inherited entry id; setting one leaves the
 * other unchanged.
 */
package com.fc2.fc2blog.data;

public class CommentListData extends Comment{
    private String entryNo;
    public CommentListData(){}

    public String getEntryNo(){
        return entryNo;
    }

    public void setEntryNo(String entryNo){
        this.entryNo = entryNo;
    }
}
