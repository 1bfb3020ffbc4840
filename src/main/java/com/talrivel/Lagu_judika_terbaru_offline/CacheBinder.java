package com.talrivel.Lagu_judika_terbaru_offline;

import android.os.Binder;

/**
 * Hands a bound client the service itself.
 */
public class CacheBinder<T> extends Binder {

    private final T service;

    public CacheBinder(T aService) {
        this.service = aService;
    }

    public T getService() {
        return this.service;
    }
}
