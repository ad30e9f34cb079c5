package com.sm.videopopup.b;

public interface ActionCallback {
    void onAction();
}
