/*
 * Stand-in for the Meiqia customer-service SDK's MQScheduleRule (the SDK is not served): how a
 * conversation is routed; REDIRECT_GROUP sends it to the chosen group.
 */
package com.meiqia.core;

public enum MQScheduleRule {
    REDIRECT_GROUP
}
