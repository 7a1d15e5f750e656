/*
 * Stand-in for com.sromku:simple-storage (not served here): the order in which a directory's
 * files are listed.
 */
package com.sromku.simple.storage.helpers;

public enum OrderType
{
    NAME
}
