/*
 * Outbound network message that adds a destination device id and a map of extra properties. The
 * map can be rendered as text for storage or sending.
 */
package com.syvotec.woreply.domain;

import com.syvotec.woreply.utils.JsonUtils;

import java.util.Map;

public final class NetMessageOut extends MessageOut {

    private String destDeviceId;
    private Map<String, String> props;

    public String getDestDeviceId() {
        return destDeviceId;
    }

    public Map<String, String> getProps() {
        return props;
    }

    public String getPropsJson() {
        // Null and empty maps both yield "", so callers cannot tell them apart.
        return ((props ==null) || (props.size() == 0)) ? "" : JsonUtils.toJsonStringMap(props);
    }

    public void setDestDeviceId(String destDeviceId) {
        this.destDeviceId = destDeviceId;
    }

    public void setProps(Map<String, String> props) {
        this.props = props;
    }
}
