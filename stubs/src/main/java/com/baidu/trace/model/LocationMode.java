/* Stand-in for Baidu's trace SDK location modes (com.baidu.trace, not served by any registry). */
package com.baidu.trace.model;

public enum LocationMode {
    High_Accuracy, Battery_Saving, Device_Sensors
}
