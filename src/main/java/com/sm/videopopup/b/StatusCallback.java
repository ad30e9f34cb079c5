package com.sm.videopopup.b;

public interface StatusCallback {
     void onStatusChanged();
}
