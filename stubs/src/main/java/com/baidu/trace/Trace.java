/* Stand-in for Baidu's trace SDK track description (com.baidu.trace, not served by any registry). */
package com.baidu.trace;

public class Trace {
    public Trace(long serviceId, String entityName, boolean isNeedObjectStorage) {
    }
}
