/*
 * A page of songs together with a page token.
 */
package com.rallaro.app.data.model;

import java.util.List;

public class SongListModel {
    public String pageToken;
    public List<SongModel> items;
}
