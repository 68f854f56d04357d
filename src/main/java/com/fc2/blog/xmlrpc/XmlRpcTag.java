package com.fc2.blog.xmlrpc;

/**
 * Tag of XmlRpc.
 * 
 */
public class XmlRpcTag {

    public static final String FAULT_CODE = "faultCode";

    public static final String FAULT_MESSAGE = "message";

    /** Blog Name */
    public static final String BLOG_NAME = "blogName";

    /** Blog ID */
    public static final String BLOG_ID = "blogid";

    /** Url */
    public static final String BLOG_URL = "url";

    /** User name */
    public static final String BLOG_WRITER = "nickname";

    /** Category number */
    public static final String GENRE_NUMBER = "jno";

    /** AD state. */
    public static final String PAID_USER = "paid";
    
    /** AD expire date. */
    public static final String PAID_EXPIRE_DATE = "paidExpireDate";
    
    /** Category tag of getBlogInfo */
    public interface ICategory {
        /** Category id */
        public static final String CATEGORY_ID = "categoryId";

        /** Category name */
        public static final String CATEGORY_NAME = "categoryName";
    }

    /** IAlubum tag */
    public interface IAlubum {
        /** File list */
        String FILE_LIST_ARRAY = "fileList";

        /** Paging: page */
        String PAGE = "page";

        /** Paging: All page */
        String TOTAL_PAGE = "totalpage";

        /** Paging: per page */
        String PER_PAGE = "perpage";

        /** Paging: total image */
        String TOTAL_IMAGE = "total";

        /** File ID: deleting file */
        String FILE_ID = "file_id";

        /** Thumbnail array */
        String THUMBNAILS_ARRAY = "thumbnail";

        /** Thumbnail file url: 72x72 */
        String THUMBNAIL_TYPE_72 = "thumbnail_72";

        /** Thumbnail file url: 144x144 */
        String THUMBNAIL_TYPE_144 = "thumbnail_144";

        /** Thumbnail file title: 300x300 */
        String THUMBNAIL_TYPE_300 = "thumbnail_300";

        /** Thumbnail file title: 600x600 */
        String THUMBNAIL_TYPE_600 = "thumbnail_600";

        /** Thumbnail file name */
        String FILE_NAME = "name";

        /** Thumbnail description */
        String FILE_DESCRIPTION = "description";

        /** Thumbnail uploaded date */
        String FILE_UPLOADED_DATE = "date";

        /** Thumbnail Image url */
        String FILE_URL = "url";

        /** Item of thumbnail */
        String THUMBNAIL_ITEM = "children";

        /** Thumbnail url */
        String THUMBNAIL_URL = "thumbnail_url";
    }
}
