/*
 * Lets a component act after the form has handed the submitted values to its fields. During render
 * the component stores a serializable action in the form. On submit the form replays that action,
 * and the action queues processSubmission() with defer(). Deferred work runs after all the stored
 * actions, so every field's value is already in place.
 */
package ru.cyneza.geo.web.coretapesry.base;

import org.apache.tapestry5.ComponentAction;
import org.apache.tapestry5.annotations.BeginRender;
import org.apache.tapestry5.annotations.Environmental;
import org.apache.tapestry5.services.FormSupport;

/**
 * Base of components inside a Form that act on what was submitted: processSubmission() runs once
 * the form has handed the submitted values to all its fields (before its validate and success
 * events).
 */
public abstract class FormComponentPostSubmitProcessor {

    /**
     * One action instance is shared by all components and all renders. The component it acts on
     * comes from execute()'s argument.
     */
    private static final ProcessSubmission PROCESS_SUBMISSION = new ProcessSubmission();

    @Environmental
    private FormSupport formSupport;

    @BeginRender
    void storeProcessSubmission() {
        // Must run while the form is rendering so that the action is recorded in the form's data.
        // Without it, no processSubmission() happens on submit.
        formSupport.store(this, PROCESS_SUBMISSION);
    }

    protected abstract void processSubmission();

    private void deferProcessSubmission() {
        // defer() postpones the call until the form has run every stored action, including those
        // of fields placed after this component.
        formSupport.defer(new Runnable() {
            @Override
            public void run() {
                processSubmission();
            }
        });
    }

    /**
     * Static, so a stored action carries no reference to a component instance. The form supplies
     * the component when it replays the action.
     */
    private static class ProcessSubmission implements ComponentAction<FormComponentPostSubmitProcessor> {
        private static final long serialVersionUID = 1L;

        @Override
        public void execute(FormComponentPostSubmitProcessor component) {
            component.deferProcessSubmission();
        }
    }
}
