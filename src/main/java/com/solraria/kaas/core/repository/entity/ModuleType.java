package com.solraria.kaas.core.repository.entity;

/**
 * Kind of module a shared device carries.
 */
public enum ModuleType {
    RABBIT,
    SAE,
    RCK,
    RCK_2,
    MOUSE
}
