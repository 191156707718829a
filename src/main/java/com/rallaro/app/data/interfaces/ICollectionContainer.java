/*
 * Contract for replacing, appending and reading a list of items.
 */
package com.rallaro.app.data.interfaces;

import java.util.List;

public interface ICollectionContainer<T> {
    void setCollection(List<T> collection);
    void appendCollection(List<T> collection);
    List<T> getCollection();
}
