package com.syviren.center.dto;

/**
 * 仅作为Mapper的参数或结果类型
 */
public class AmDeviceUnknowReg {
}
