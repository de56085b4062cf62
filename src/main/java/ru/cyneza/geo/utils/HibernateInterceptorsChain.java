/*
 * Forwards Hibernate interceptor callbacks to a configurable list of interceptors, so several can
 * be installed where Hibernate accepts one. Each overriding method wraps its call in a
 * ChainCallback or ChainCallbackBoolean and hands it to one of two loops. The loops visit the list
 * in order, and log and swallow any exception so the later interceptors still run and Hibernate
 * never sees the failure. Boolean callbacks return the OR of all results. Callbacks not overridden
 * here keep EmptyInterceptor's default behaviour and reach none of the listed interceptors.
 */
package ru.cyneza.geo.utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.hibernate.CallbackException;
import org.hibernate.EmptyInterceptor;
import org.hibernate.Interceptor;
import org.hibernate.Transaction;
import org.hibernate.type.Type;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HibernateInterceptorsChain extends EmptyInterceptor {
    private static final long serialVersionUID = 1L;

    private static final Logger logger = LoggerFactory.getLogger(HibernateInterceptorsChain.class);

    /**
     * The iteration order of this list is the order in which interceptors are called; the getter
     * returns this same list, so changes made through it affect later callbacks.
     */
    private List<Interceptor> interceptors = new ArrayList<Interceptor>();

    public List<Interceptor> getInterceptors() {
        return interceptors;
    }

    public void setInterceptors(List<Interceptor> interceptors) {
        // Replaces the whole chain with the list as passed; it must not be null, because every
        // callback iterates it.
        this.interceptors = interceptors;
    }

    /**
     * Catching per interceptor means one failing interceptor neither stops the ones after it nor
     * propagates an exception to Hibernate; the error is only logged.
     */
    private void runAllInterceptors(ChainCallback callback) {
        for (Interceptor i : this.interceptors) {
            try {
                callback.run(i);
            } catch (Exception e) {
                logger.error("Error in interceptor: ", e);
            }
        }
    }

    // true if any interceptor reports that it changed the state
    private boolean runAllInterceptorsWithBoolean(ChainCallbackBoolean callback) {
        boolean result = false;
        for (Interceptor i : this.interceptors) {
            try {
                // |= does not short-circuit, so every interceptor still runs after one has
                // returned true, and an interceptor that throws counts as false; for example,
                // results false, true and an exception give true.
                result |= callback.run(i);
            } catch (Exception e) {
                logger.error("Error in interceptor: ", e);
            }
        }
        return result;
    }

    public void afterTransactionBegin(final Transaction tx) {
        runAllInterceptors(new ChainCallback() {

            @Override
            public void run(Interceptor interceptor) {
                interceptor.afterTransactionBegin(tx);
            }

        });
    }

    public void afterTransactionCompletion(final Transaction tx) {
        runAllInterceptors(new ChainCallback() {

            @Override
            public void run(Interceptor interceptor) {
                interceptor.afterTransactionCompletion(tx);
            }

        });
    }

    public void beforeTransactionCompletion(final Transaction tx) {
        runAllInterceptors(new ChainCallback() {

            @Override
            public void run(Interceptor interceptor) {
                interceptor.beforeTransactionCompletion(tx);
            }

        });
    }

    public void onCollectionRecreate(final Object collection, final Serializable key) throws CallbackException {
        runAllInterceptors(new ChainCallback() {

            @Override
            public void run(Interceptor interceptor) {
                interceptor.onCollectionRecreate(collection, key);
            }

        });
    }

    public void onCollectionRemove(final Object collection, final Serializable key) throws CallbackException {
        runAllInterceptors(new ChainCallback() {

            @Override
            public void run(Interceptor interceptor) {
                interceptor.onCollectionRemove(collection, key);
            }

        });
    }

    public void onCollectionUpdate(final Object collection, final Serializable key) throws CallbackException {
        runAllInterceptors(new ChainCallback() {

            @Override
            public void run(Interceptor interceptor) {
                interceptor.onCollectionUpdate(collection, key);
            }

        });
    }

    /**
     * The same state arrays are passed to each interceptor in turn, so a later interceptor sees
     * any change an earlier one made to them.
     */
    public void onDelete(final Object entity, final Serializable id, final Object[] state,
            final String[] propertyNames, final Type[] types) throws CallbackException {
        runAllInterceptors(new ChainCallback() {

            @Override
            public void run(Interceptor interceptor) {
                interceptor.onDelete(entity, id, state, propertyNames, types);
            }

        });
    }

    /**
     * The same Iterator object is handed to each interceptor, so if one consumes it the next
     * receives it already advanced.
     */
    public void postFlush(final Iterator entities) throws CallbackException {
        runAllInterceptors(new ChainCallback() {

            @Override
            public void run(Interceptor interceptor) {
                interceptor.postFlush(entities);
            }

        });
    }

    public void preFlush(final Iterator entities) throws CallbackException {
        runAllInterceptors(new ChainCallback() {

            @Override
            public void run(Interceptor interceptor) {
                interceptor.preFlush(entities);
            }

        });
    }

    /**
     * Reports a change to Hibernate if any interceptor modified currentState; all interceptors
     * share that one array.
     */
    public boolean onFlushDirty(final Object entity, final Serializable id, final Object[] currentState,
            final Object[] previousState, final String[] propertyNames, final Type[] types) {
        return runAllInterceptorsWithBoolean(new ChainCallbackBoolean() {

            @Override
            public boolean run(Interceptor interceptor) {
                return interceptor.onFlushDirty(entity, id, currentState, previousState, propertyNames, types);
            }

        });
    }

    public boolean onSave(final Object entity, final Serializable id, final Object[] state, final String[] propertyNames, final Type[] types) {
        return runAllInterceptorsWithBoolean(new ChainCallbackBoolean() {

            @Override
            public boolean run(Interceptor interceptor) {
                return interceptor.onSave(entity, id, state, propertyNames, types);
            }

        });
    };

    public boolean onLoad(final Object entity, final Serializable id, final Object[] state, final String[] propertyNames,
            final Type[] types) {
        return runAllInterceptorsWithBoolean(new ChainCallbackBoolean() {

            @Override
            public boolean run(Interceptor interceptor) {
                return interceptor.onLoad(entity, id, state, propertyNames, types);
            }

        });
    };

    /**
     * Adapters that let every callback share one loop: ChainCallbackBoolean for callbacks whose
     * result tells Hibernate the state was changed, ChainCallback for void ones.
     */
    private static interface ChainCallbackBoolean {
        public boolean run(Interceptor interceptor);
    }

    private static interface ChainCallback {
        public void run(Interceptor interceptor);
    }
}
