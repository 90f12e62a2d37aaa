package com.minotix.canalclima;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    /**
     * Generated from the manifest. The permission name is the app package plus the C2D_MESSAGE
     * suffix.
     */
    public static final class permission {
        public static final String C2D_MESSAGE = "com.minotix.canalclima.permission.C2D_MESSAGE";
    }
}
