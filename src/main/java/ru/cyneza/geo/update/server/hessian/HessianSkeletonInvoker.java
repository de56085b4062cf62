/*
 * Base for invokers of a HessianSkeleton: it holds the skeleton and the serializer factory, and
 * each subclass decides how one call is read from the input stream and answered on the output
 * stream.
 */
package ru.cyneza.geo.update.server.hessian;

import com.caucho.hessian.io.SerializerFactory;
import com.caucho.hessian.server.HessianSkeleton;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Reads one Hessian call from a request stream, has the skeleton invoke it on the service, and
 * writes the reply to the response stream.
 */
public abstract class HessianSkeletonInvoker {

    protected final HessianSkeleton skeleton;

    protected final SerializerFactory serializerFactory;

    public HessianSkeletonInvoker(HessianSkeleton skeleton, SerializerFactory serializerFactory) {
        this.skeleton = skeleton;
        this.serializerFactory = serializerFactory;
    }

    public abstract void invoke(InputStream inputStream, OutputStream outputStream) throws Throwable;
}
