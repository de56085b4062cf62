/*
 * Serves one Hessian call from a raw request stream to a raw response stream. The first byte picks
 * the reader: 'H' gives a Hessian 2 reader, 'c' a Hessian 1 reader. The second byte picks the
 * writer: 2 or above gives Hessian 2, anything lower gives Hessian 1. The skeleton and serializer
 * factory come from the superclass. Any failure inside the skeleton is logged and sent back as a
 * "ServiceException" fault. Both the Hessian wrappers and the underlying streams are always closed
 * once the call has been dispatched.
 */
package ru.cyneza.geo.update.server.hessian;

import com.caucho.hessian.io.AbstractHessianInput;
import com.caucho.hessian.io.AbstractHessianOutput;
import com.caucho.hessian.io.Hessian2Input;
import com.caucho.hessian.io.Hessian2Output;
import com.caucho.hessian.io.HessianDebugOutputStream;
import com.caucho.hessian.io.HessianInput;
import com.caucho.hessian.io.HessianOutput;
import com.caucho.hessian.io.SerializerFactory;
import com.caucho.hessian.server.HessianSkeleton;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Hessian2SkeletonInvoker extends HessianSkeletonInvoker {

    private Logger logger = LoggerFactory.getLogger(getClass());

    public Hessian2SkeletonInvoker(HessianSkeleton skeleton,
            SerializerFactory serializerFactory) {
        super(skeleton, serializerFactory);
    }

    @Override
    public void invoke(InputStream isParam, OutputStream osParam)
            throws Throwable {
        InputStream isToUse = isParam;
        OutputStream osToUse = osParam;

        // The header is read from the stream itself: a Hessian 1 call ('c', as HessianProxyFactory
        // sends by default) is read by HessianInput, a Hessian 2 call ('H') by Hessian2Input.
        int code = isToUse.read();
        // These three reads consume the header before any reader is built. The Hessian 1 reader
        // therefore starts right after the version bytes. On an empty stream read returns -1,
        // which falls to the error branch below.
        int major = isToUse.read();
        int minor = isToUse.read();

        AbstractHessianInput in;
        if (code == 'H') {
            in = new Hessian2Input(isToUse);
            // The 'H' header alone does not start the call, so readCall positions the Hessian 2
            // reader at the method name before the skeleton reads it.
            in.readCall();
        } else if (code == 'c') {
            in = new HessianInput(isToUse);
        } else {
            // This throw happens before the try block, so the finally clause does not close the
            // streams on this path; the exception goes to the caller.
            throw new IOException("expected 'c' or 'H' in hessian input at " + code);
        }
        if (serializerFactory != null) {
            in.setSerializerFactory(this.serializerFactory);
        }

        AbstractHessianOutput out;

        // Example: a client sending 'c', 1, 0 is answered in Hessian 1, and one sending 'H', 2, 0
        // is answered in Hessian 2.
        if (major >= 2) {
            out = new Hessian2Output(osToUse);
        } else {
            out = new HessianOutput(osToUse);
        }

        if (serializerFactory != null) {
            out.setSerializerFactory(this.serializerFactory);
        }

        try {
            // The skeleton reads the method and arguments from in, calls the service object and
            // writes the reply to out.
            skeleton.invoke(in, out);
        } catch (Throwable e) {
            this.logger.error(e.getMessage(), e);
            // The client gets the failure as a Hessian fault, not an empty reply; a reply begun in
            // the output buffer is dropped first.
            if (out instanceof Hessian2Output) {
                ((Hessian2Output) out).reset();
            }
            out.writeFault("ServiceException", e.getMessage(), null);
        } finally {
            // Input and output are closed in separate try blocks. A failure while closing the
            // input is only logged, and the output is still closed and flushed after it.
            try {
                in.close();
                isToUse.close();
            } catch (Throwable e) {
                this.logger.error(e.getMessage(), e);
            }

            try {
                out.close();
                osToUse.close();
            } catch (Throwable e) {
                this.logger.error(e.getMessage(), e);
            }
        }
    }

    /**
     * Wraps an output stream so the Hessian traffic written to it is also printed in readable form
     * to the given writer.
     */
    private static class DebugStreamFactory {
        public static OutputStream createDebugOutputStream(OutputStream os,
                PrintWriter debug) {
            return new HessianDebugOutputStream(os, debug);
        }
    }
}
