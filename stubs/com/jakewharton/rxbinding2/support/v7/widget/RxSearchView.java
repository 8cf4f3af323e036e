package com.jakewharton.rxbinding2.support.v7.widget;

import androidx.appcompat.widget.SearchView;

import io.reactivex.Observable;

/**
 * Stand-in for RxBinding 2's RxSearchView (rxbinding-appcompat-v7), whose served build takes the
 * old support-library SearchView: the same call, on androidx's SearchView. It emits the current
 * query at once, then each change of the query text, until disposed.
 */
public final class RxSearchView {

    private RxSearchView() {
    }

    public static Observable<CharSequence> queryTextChanges(final SearchView view) {
        // Has no main-thread check, unlike RxBinding, which errors off the main thread.
        return Observable.create(emitter -> {
            view.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextSubmit(String query) {
                    return false;
                }

                @Override
                public boolean onQueryTextChange(String newText) {
                    if (!emitter.isDisposed()) {
                        emitter.onNext(newText);
                    }
                    return true;
                }
            });
            emitter.setCancellable(() -> view.setOnQueryTextListener(null));
            emitter.onNext(view.getQuery());
        });
    }
}
