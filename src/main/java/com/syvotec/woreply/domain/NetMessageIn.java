/*
 * Inbound network message that adds a source device id, a source real address and a map of extra
 * properties. It overrides the property accessors declared in MessageIn.
 */
package com.syvotec.woreply.domain;

import com.syvotec.woreply.utils.JsonUtils;

import java.util.Map;

public final class NetMessageIn extends MessageIn {

    private String srcDeviceId;
    private String srcRealAddress;
    private Map<String, String> props;

    @Override
    public Map<String, String> getProps() {
        return props;
    }

    public String getPropsJson() {
        // Returns "" for a null or empty map; any other map goes through
        // JsonUtils.toJsonStringMap.
        return ((props ==null) || (props.size() == 0)) ? "" : JsonUtils.toJsonStringMap(props);
    }

    public String getSrcDeviceId() {
        return srcDeviceId;
    }

    public String getSrcRealAddress() {
        return srcRealAddress;
    }

    @Override
    public void setProps(Map<String, String> props) {
        this.props = props;
    }

    public void setSrcDeviceId(String srcDeviceId) {
        this.srcDeviceId = srcDeviceId;
    }

    public void setSrcRealAddress(String srcRealAddress) {
        this.srcRealAddress = srcRealAddress;
    }
}
