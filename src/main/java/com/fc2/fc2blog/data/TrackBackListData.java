package com.fc2.fc2blog.data;

/**
 * トラックバック用 参照リストデータ
 */
public class TrackBackListData extends TrackBackListDataLite {
}
