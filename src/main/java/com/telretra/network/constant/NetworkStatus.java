package com.telretra.network.constant;

/**
 * 配网状态：查询设备、连接设备 WIFI、已发送 WIFI 信息
 */
public enum NetworkStatus {
    INITIAL_WIFI,
    CONNECT_WIFI,
    SEND_DATA
}
