package com.syviren.model;

/**
 * 仅作为Mapper的参数或结果类型
 */
public class AmrConDeviceError {
}
