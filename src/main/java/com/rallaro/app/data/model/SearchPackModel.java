/*
 * Search key plus a page token that defaults to empty, which SearchAdapter treats as a new search.
 */
package com.rallaro.app.data.model;

public class SearchPackModel {
    public String key;
    public String pageToken = "";

    public SearchPackModel() {

    }

    public SearchPackModel(String key) {
        this.key = key;
    }

}
