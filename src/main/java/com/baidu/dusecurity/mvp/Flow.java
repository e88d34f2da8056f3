/*
 * Holds an ordered stack of screens as a Deque of Step records, each pairing a screen with the
 * transition used to show it, with the head as the top screen. A Flow is changed by copying its
 * stack into a Builder, editing that copy with clear and push, and building a new Flow from it.
 * Iteration yields screens from top to bottom and refuses removal.
 */
package com.baidu.dusecurity.mvp;

import com.baidu.dusecurity.mvp.transition.TransitionCallback;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.Iterator;

/**
 * The current stack of {@link Screen}s. Use {@link Navigator} to display new Screens.
 */
public final class Flow implements Iterable<Screen> {
  /**
   * The stack of screens.
   */
  final Deque<Step> stack;

  private Flow(Deque<Step> stack) {
    this.stack = stack;
  }

  public static Builder newBuilder() {
    // Starts from an empty list, so a Flow built without a push has a peek that returns null.
    return new Builder(Collections.<Step>emptyList());
  }

  @Override public Iterator<Screen> iterator() {
    return new StepIterator(stack.iterator());
  }

  final Step peek() {
    // Returns the head of the deque, which push makes the most recently added step; null when
    // empty.
    return stack.peek();
  }

  public Builder toBuilder() {
    return new Builder(stack);
  }

  @Override public String toString() {
    return stack.toString();
  }

  public static final class Builder {
    private final Deque<Step> stack;  //双端队列，此处为ArrayDeque

    Builder(Collection<Step> initialSteps) {
      stack = new ArrayDeque<>(initialSteps);
    }

    public Builder push(Screen screen, TransitionCallback transition) {
      // push adds at the head, so the new step becomes what peek and the first iteration return.
      stack.push(new Step(screen, transition));
      return this;
    }

    public Builder clear() {
      stack.clear();
      return this;
    }

    public Flow build() {
      return new Flow(stack);
    }
  }

  private static final class StepIterator implements Iterator<Screen> {
    private final Iterator<Step> delegate;

    StepIterator(Iterator<Step> delegate) {
      this.delegate = delegate;
    }

    @Override public boolean hasNext() {
      return delegate.hasNext();
    }

    @Override public Screen next() {
      return delegate.next().screen;
    }

    @Override public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  static final class Step {
    final Screen screen;
    final TransitionCallback transition;

    Step(Screen screen, TransitionCallback transition) {
      this.screen = screen;
      this.transition = transition;
    }
  }
}
