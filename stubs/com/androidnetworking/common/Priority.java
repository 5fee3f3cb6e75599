// Stand-in for Fast Android Networking's Priority (com.androidnetworking.common).
package com.androidnetworking.common;

/**
 * Priority of a request. The requests run in the order they are made, whatever their priority.
 */
public enum Priority {
    LOW,
    MEDIUM
}
