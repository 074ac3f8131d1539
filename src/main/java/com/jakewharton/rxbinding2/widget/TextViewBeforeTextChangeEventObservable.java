/*
 * Bridges a TextView's beforeTextChanged callbacks into an Rx stream. Each subscription builds its
 * own Listener, hands it to the observer as the Disposable, then registers it as a TextWatcher.
 * getInitialValue supplies a starting event from the current text, with start, count and after all
 * zero. Disposing removes the watcher through MainThreadDisposable.onDispose.
 */
package com.jakewharton.rxbinding2.widget;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.TextView;

import com.jakewharton.rxbinding2.InitialValueObservable;

import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

final class TextViewBeforeTextChangeEventObservable extends InitialValueObservable<TextViewBeforeTextChangeEvent> {
  private final TextView view;

  TextViewBeforeTextChangeEventObservable(TextView view) {
    this.view = view;
  }

  @Override protected void subscribeListener(Observer<? super TextViewBeforeTextChangeEvent> observer) {
    Listener listener = new Listener(view, observer);
    // onSubscribe runs before registration so the observer holds the Disposable before any
    // callback can reach it.
    observer.onSubscribe(listener);
    view.addTextChangedListener(listener);
  }

  @Override protected TextViewBeforeTextChangeEvent getInitialValue() {
    return TextViewBeforeTextChangeEvent.create(view,view.getText(),0,0,0);
  }

  static final class Listener extends MainThreadDisposable implements TextWatcher {
    private final TextView view;
    private final Observer<? super TextViewBeforeTextChangeEvent> observer;

    Listener(TextView view, Observer<? super TextViewBeforeTextChangeEvent> observer) {
      this.view = view;
      this.observer = observer;
    }

    @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      // Blocks callbacks that arrive after dispose but before the watcher has been removed.
      if(!isDisposed()){
        observer.onNext(TextViewBeforeTextChangeEvent.create(view,s,start,count,after));
      }
    }
    @Override public void afterTextChanged(Editable editable) {
    }

    @Override public void onTextChanged(CharSequence text, int start, int before, int count) {
    }


    @Override protected void onDispose() {
      view.removeTextChangedListener(this);
    }
  }
}
