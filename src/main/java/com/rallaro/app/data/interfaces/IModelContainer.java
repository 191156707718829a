/*
 * Contract for setting and reading a single model of type T.
 */
package com.rallaro.app.data.interfaces;

public interface IModelContainer<T> {
    void setModel(T model);
    T getModel();
}
