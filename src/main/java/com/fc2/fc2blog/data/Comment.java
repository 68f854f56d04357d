/*
 * Plain holder for one comment's fields: strings plus an int status. Every field stays null or 0
 * until its setter is called, and no setter checks or converts its input. CommentListData extends
 * it to add a separate entry number.
 */
package com.fc2.fc2blog.data;

public class Comment {
    private String mTitle;
    private String mName;
    private String mDateCreated;
    private String mDescription;
    private String mCommentId;
    /**
     * The only numeric field; it is 0 whenever setStatus was never called.
     */
    private int    mStatus;
    private String mEntryId;
    private String mUrl;
    private String mHostName;
    private String mMailAddress;
    /**
     * Held as a String rather than a boolean, so callers compare its text themselves; it is null
     * until set.
     */
    private String mIsSecret;

    public Comment(){}

    public String getTitle(){
        return mTitle;
    }
    public void setTitle(String title){
        mTitle = title;
    }

    public String getName(){
        return mName;
    }
    public void setName(String name){
        mName = name;
    }

    public String getDateCreated(){
        return mDateCreated;
    }
    public void setDateCreated(String dateCreated){
        mDateCreated = dateCreated;
    }

    public String getDescription(){
        return mDescription;
    }
    public void setDescription(String description){
        mDescription = description;
    }

    public String getCommentId(){
        return mCommentId;
    }
    public void setCommentId(String commentId){
        mCommentId = commentId;
    }

    public int getStatus(){
        return mStatus;
    }
    public void setStatus(int status){
        mStatus = status;
    }

    public String getEntryId(){
        return mEntryId;
    }
    /**
     * Stores the id unchanged; CommentListData's own entryNo is a different field and is not
     * updated by this.
     */
    public void setEntryId(String entryId){
        mEntryId = entryId;
    }

    public String getUrl(){
        return mUrl;
    }
    public void setUrl(String url){
        mUrl = url;
    }

    public String getHostName(){
        return mHostName;
    }
    public void setHostName(String hostName){
        mHostName = hostName;
    }

    public String getMailAddress(){
        return mMailAddress;
    }
    public void setMailAddress(String mailAddress){
        mMailAddress = mailAddress;
    }

    public String getIsSecret(){
        return mIsSecret;
    }
    public void setIsSecret(String isSecret){
        mIsSecret = isSecret;
    }


}
