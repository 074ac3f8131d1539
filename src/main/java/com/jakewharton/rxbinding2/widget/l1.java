package com.jakewharton.rxbinding2.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.jakewharton.rxbinding2.InitialValueObservable;

import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

/**
 * Emits a TextView's before-change events. Each subscriber first gets an initial event built from
 * the current text with start, count and after all 0.
 */
final class l1 extends InitialValueObservable<TextViewBeforeTextChangeEvent> {
  private final TextView a;

  l1(TextView view) {
    this.a = view;
  }

  @Override protected void subscribeListener(Observer<? super TextViewBeforeTextChangeEvent> observer) {
    a listener = new a(a, observer);
    // The observer receives its disposable before the watcher is attached. A callback arriving
    // after disposal is dropped by the isDisposed check.
    observer.onSubscribe(listener);
    a.addTextChangedListener(listener);
  }

  @Override protected TextViewBeforeTextChangeEvent getInitialValue() {
    return TextViewBeforeTextChangeEvent.create(a,a.getText(),0,0,0);
  }

  static final class a extends MainThreadDisposable implements TextWatcher {
    private final TextView b;
    private final Observer<? super TextViewBeforeTextChangeEvent> c;

    a(TextView view, Observer<? super TextViewBeforeTextChangeEvent> observer) {
      this.b = view;
      this.c = observer;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      // Removal of the watcher happens in onDispose. This check stops emission for any callback
      // that lands after disposal.
      if(!isDisposed()){
        c.onNext(TextViewBeforeTextChangeEvent.create(b,s,start,count,after));
      }
    }
    @Override public void afterTextChanged(Editable editable) {
    }

    @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
    }


    /**
     * Detaching the watcher drops the view's reference to this listener and, through it, to the
     * observer.
     */
    @Override protected void onDispose() {
      b.removeTextChangedListener(this);
    }
  }
}
