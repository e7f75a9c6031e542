package com.pi.jsvm;

/**
 * 标志性接口
 */
public interface JSExecutable {

}
