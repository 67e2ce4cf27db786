/*
 * One-method callback; implementations must null-check the argument first.
 */
package com.velreria.hongdou.publish;

import com.velreria.hongdou.entity.VersionEntity;

/**
 * 版本检查结果。versionEntity 为 null 表示没有取到版本信息。
 */
public interface VersionResult {
    void newVersion(VersionEntity versionEntity);
}
