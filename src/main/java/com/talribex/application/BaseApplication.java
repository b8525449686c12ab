/*
 * Application contract: an activity class for each integer position, plus service id and device
 * type id.
 */
package com.talribex.application;

public interface BaseApplication {
    Class<?> getActivityClass(int i);
    String getDtId();
    String getSpId();
}
