// Stand-in for the SlideUp library's SlideUp: a panel view that show() makes VISIBLE and hide()
// makes GONE, without animation, telling its listeners each time.
package com.mancj.slideup;

import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SlideUp {

    public enum State { HIDDEN, SHOWED }

    public interface Listener {

        interface Slide {
            /**
             * @param percent how much of the panel is hidden: 0 shown, 100 hidden
             */
            void onSlide(float percent);
        }

        interface Visibility {
            void onVisibilityChanged(int visibility);
        }

        interface Events extends Slide, Visibility {
        }
    }

    private final View view;
    private final List<Listener.Events> listeners;

    private SlideUp(Builder builder) {
        view = builder.view;
        listeners = builder.listeners;
        // The start state is applied silently, as the panel's initial look.
        view.setVisibility(builder.startState == State.SHOWED ? View.VISIBLE : View.GONE);
    }

    public void show() {
        view.setVisibility(View.VISIBLE);
        for (Listener.Events listener : listeners) {
            listener.onSlide(0);
            listener.onVisibilityChanged(View.VISIBLE);
        }
    }

    public void hide() {
        view.setVisibility(View.GONE);
        for (Listener.Events listener : listeners) {
            listener.onSlide(100);
            listener.onVisibilityChanged(View.GONE);
        }
    }

    public static class Builder {

        private final View view;
        private final List<Listener.Events> listeners = new ArrayList<>();
        private State startState = State.HIDDEN;

        public Builder(View view) {
            this.view = view;
        }

        public Builder withListeners(Listener.Events... listeners) {
            this.listeners.addAll(Arrays.asList(listeners));
            return this;
        }

        /**
         * Ignored: the panel does not slide, it only appears and disappears.
         */
        public Builder withStartGravity(int gravity) {
            return this;
        }

        /**
         * Ignored: this stand-in logs nothing.
         */
        public Builder withLoggingEnabled(boolean enabled) {
            return this;
        }

        /**
         * Ignored: this stand-in has no drag gestures.
         */
        public Builder withGesturesEnabled(boolean enabled) {
            return this;
        }

        public Builder withStartState(State startState) {
            this.startState = startState;
            return this;
        }

        public SlideUp build() {
            return new SlideUp(this);
        }
    }
}
