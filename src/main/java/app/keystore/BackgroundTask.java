/*
 * Runs work for a task on a background thread and hands the outcome to the main thread. Each
 * instance owns a single-thread executor and a Handler bound to the main looper. execute() submits
 * a Runnable that reflectively calls a no-argument method on this task and gets a Handler from a
 * reflected static call that takes the task. It then posts a second Runnable through that Handler,
 * which passes the computed result to a reflected one-argument method on the task. Static counters
 * gate extra branches that overwrite more static values through reflected calls, so that state is
 * shared by every instance.
 */
package app.keystore;

import android.os.Handler;
import android.os.Looper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * A single thread background task whose result is handed over
 * to the main thread.
 */
public abstract class BackgroundTask<T> {
    /**
     * Mutable static values shared by every BackgroundTask. mainHandler reads seedValue, increment
     * and modulus, and may overwrite seedValue and cachedValue.
     */
    public static int modulus = 2;
    public static int cachedValue;
    public static int increment = 1;
    public static int seedValue = 35;
    /**
     * One thread per instance, so successive execute() calls on the same task run their background
     * parts one after another, in submission order.
     */
    private final Executor executor = Executors.newSingleThreadExecutor();
    /**
     * Bound to the main looper, so runnables posted through it run on the main thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static int two() {
        return 2;
    }

    public static int one() {
        return 1;
    }

    public static int sixty() {
        return 60;
    }

    /**
     * Returns the given task's main-thread Handler. The reflected branch runs only if the static
     * counters have been changed so that the guard's remainder is nonzero.
     */
    public static Handler mainHandler(BackgroundTask task) throws Throwable {
        // With increment 1 and modulus 2, seed*(seed+1) is a product of consecutive integers and
        // is even for any seed, even after int overflow, so the remainder is 0. For example, 35*36
        // = 1260 and 1260 % 2 = 0.
        int seed = seedValue;
        // never true with the initial field values
        if (seed * (increment + seed) % modulus != 0) {
            seedValue = 15;
            // Looks up a class and a no-argument method by decoded names and calls the method
            // statically. The result must be an Integer, or the cast below throws
            // ClassCastException.
            Method method = Class.forName(StringDecoder.decodeTriple("",
                    (char) (CharKeyB.key() ^ 0x58d0501a),
                    (char) (XorKeySourceB.key() ^ 0xe5c6076),
                    (char) (XorKeySourceC.key() ^ 0xfcf45aad)))
                    .getMethod(StringDecoder.decodeTriple("",
                    (char) (CharKeyB.key() ^ 0x58d05056),
                    (char) (XorKeySourceC.key() ^ 0xfcf45ab5),
                    (char) (XorKeySourceB.key() ^ 0xe5c60bc)));
            Object[] args = new Object[0];
            Object value;
            try {
                value = method.invoke(null, args);
            } catch (InvocationTargetException e) {
                // Throws whatever the invoked method threw, not the reflection wrapper.
                throw e.getCause();
            }
            cachedValue = (Integer) value;
        }
        return task.handler;
    }

    public void execute() {
        // A local class so run can reach this task through BackgroundTask.this. Its static fields
        // are shared by every ExecuteTask across all BackgroundTask instances.
        class ExecuteTask implements Runnable {
            /**
             * 24*(1+24) = 600 and 600 % 2 = 0, so the guard at the start of run stays false until
             * these values change.
             */
            public static int seedA = 24;
            public static int modulusA = 2;
            public static int incrementA = 1;
            public static int cachedA;

            public static int one() {
                return 1;
            }

            public static int ninetyFive() {
                return 95;
            }

            @Override
            public void run() {
                try {
                    int seed = seedA;
                    // never true with the initial field values
                    if (seed * (incrementA + seed) % modulusA != 0) {
                        // Replaces seedA and incrementA with the Integer results of two reflected
                        // no-argument static calls.
                        Method seedMethod = Class.forName(StringDecoder.decodeTriple("",
                                (char) (XorKeySourceC.key() ^ 0xfcf45a52),
                                (char) (XorKeySourceC.key() ^ 0xfcf45a31),
                                (char) (CharKeyB.key() ^ 0x58d0506e)))
                                .getMethod(StringDecoder.decodeTriple("",
                                (char) (CharKeyC.key() ^ 0xb86ed797),
                                (char) (XorKeySourceB.key() ^ 0xe5c6095),
                                (char) (XorKeySourceC.key() ^ 0xfcf45aaa)));
                        Object[] seedArgs = new Object[0];
                        Object newSeed;
                        try {
                            newSeed = seedMethod.invoke(null, seedArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        seedA = (Integer) newSeed;
                        Method incrementMethod = Class.forName(StringDecoder.decodePair("",
                                (char) (XorKeySourceC.key() ^ 0xfcf45aed),
                                (char) (CharKeyC.key() ^ 0xb86ed7a5)))
                                .getMethod(StringDecoder.decodeTriple("",
                                (char) (XorKeySourceB.key() ^ 0xe5c60cb),
                                (char) (CharKeyB.key() ^ 0x58d05009),
                                (char) (CharKeyC.key() ^ 0xb86ed7ae)));
                        Object[] incrementArgs = new Object[0];
                        Object newIncrement;
                        try {
                            newIncrement = incrementMethod.invoke(null, incrementArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        incrementA = (Integer) newIncrement;
                    }
                    // Reflectively calls a no-argument method on this task. Its return value
                    // becomes the result handed to the main thread.
                    BackgroundTask<T> task = BackgroundTask.this;
                    Method backgroundMethod = Class.forName(StringDecoder.decodeTriple("",
                            (char) (XorKeySourceC.key() ^ 0xfcf45a32),
                            (char) (CharKeyB.key() ^ 0x58d050a5),
                            (char) (XorKeySourceB.key() ^ 0xe5c60b9)))
                            .getMethod(StringDecoder.decodePair("",
                            (char) (CharKeyC.key() ^ 0xb86ed712),
                            (char) (CharKeyB.key() ^ 0x58d0506d)));
                    Object[] backgroundArgs = new Object[0];
                    Object result;
                    Exception failure;
                    // The labelled block exits by break only on success. An
                    // InvocationTargetException is unwrapped and its cause thrown, and any other
                    // reflection failure is rethrown as is, so result is definitely assigned after
                    // the block.
                    computeResult: {
                        InvocationTargetException invocationFailure;
                        try {
                            try {
                                result = backgroundMethod.invoke(task, backgroundArgs);
                                break computeResult;
                            } catch (InvocationTargetException caught) {
                                invocationFailure = caught;
                            }
                        } catch (Exception caught) {
                            failure = caught;
                            throw failure;
                        }
                        throw invocationFailure.getCause();
                    }
                    Object resultCopy = result;
                    BackgroundTask<T> self = BackgroundTask.this;
                    // A static one-argument method whose parameter type comes from a decoded class
                    // name. It is passed this task, and its return value is cast to Handler.
                    Method handlerMethod = Class.forName(StringDecoder.decodePair("",
                            (char) (XorKeySourceB.key() ^ 0xe5c60d9),
                            (char) (CharKeyB.key() ^ 0x58d05069)))
                            .getMethod(StringDecoder.decodePair("",
                            (char) (XorKeySourceC.key() ^ 0xfcf45acf),
                            (char) (CharKeyB.key() ^ 0x58d0506f)),
                            Class.forName(StringDecoder.decodePair("",
                            (char) (XorKeySourceC.key() ^ 0xfcf45ab4),
                            (char) (CharKeyC.key() ^ 0xb86ed7af))));
                    Object[] handlerArgs = {self};
                    Object handlerResult;
                    lookupHandler: {
                        InvocationTargetException invocationFailure;
                        try {
                            try {
                                handlerResult = handlerMethod.invoke(null, handlerArgs);
                                break lookupHandler;
                            } catch (InvocationTargetException caught) {
                                invocationFailure = caught;
                            }
                        } catch (Exception caught) {
                            failure = caught;
                            throw failure;
                        }
                        throw invocationFailure.getCause();
                    }
                    // If the returned object is not a Handler, ClassCastException ends run before
                    // anything is posted.
                    Handler mainThreadHandler = (Handler) handlerResult;
                    int checkSeed = seedA;
                    // Unlike the other guards, this one uses a reflected value in place of
                    // incrementA, so whether it fires depends on that call's result.
                    Method checkMethod = Class.forName(StringDecoder.decodeTriple("",
                            (char) (XorKeySourceC.key() ^ 0xfcf45aa5),
                            (char) (CharKeyB.key() ^ 0x58d050c6),
                            (char) (0xfcf45aaa ^ XorKeySourceC.key())))
                            .getMethod(StringDecoder.decodePair("",
                            (char) (CharKeyB.key() ^ 0x58d0506e),
                            (char) (0x58d0506e ^ CharKeyB.key())));
                    Object[] checkArgs = new Object[0];
                    Object checkValue;
                    try {
                        checkValue = checkMethod.invoke(null, checkArgs);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                    if (checkSeed * (((Integer) checkValue).intValue() + checkSeed) % modulusA != 0) {
                        // Sets seedA to 85 and incrementA from another reflected call. Both are
                        // static, so later runs see the new values.
                        seedA = 85;
                        Method incrementMethod = Class.forName(StringDecoder.decodeTriple("",
                                (char) (CharKeyB.key() ^ 0x58d050f0),
                                (char) (CharKeyB.key() ^ 0x58d05097),
                                (char) (XorKeySourceC.key() ^ 0xfcf45aa8)))
                                .getMethod(StringDecoder.decodeTriple("",
                                (char) (CharKeyB.key() ^ 0x58d0503a),
                                (char) (XorKeySourceB.key() ^ 0xe5c606b),
                                (char) (CharKeyB.key() ^ 0x58d0506c)));
                        Object[] incrementArgs = new Object[0];
                        Object newIncrement;
                        try {
                            newIncrement = incrementMethod.invoke(null, incrementArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        incrementA = (Integer) newIncrement;
                    }
                    // Captures the task and the result from the enclosing run. It executes later,
                    // on the thread of the Handler's looper.
                    class PostResultTask implements Runnable {
                        public static int seedB = 36;
                        public static int incrementB = 1;
                        public static int cachedB;

                        public static int eightyFive() {
                            return 85;
                        }

                        public static int two() {
                            return 2;
                        }

                        @Override
                        public void run() {
                            try {
                                try {
                                    while (true) {
                                        // always throws NegativeArraySizeException
                                        int[] array = new int[-1];
                                    }
                                } catch (Exception expected) {
                                    // Reached only through this catch, because the array
                                    // allocation throws on the first pass and the loop never
                                    // completes normally.
                                    BackgroundTask<T> owner = BackgroundTask.this;
                                    Object postedResult = result;
                                    // Invokes a method on the task with the result as its single
                                    // argument. The parameter type is looked up by decoded name,
                                    // so the result's runtime type must fit it or invoke fails
                                    // with IllegalArgumentException.
                                    Method postMethod = Class.forName(StringDecoder.decodeTriple("",
                                            (char) (CharKeyC.key() ^ 0xb86ed7a2),
                                            (char) (XorKeySourceC.key() ^ 0xfcf45a67),
                                            (char) (XorKeySourceB.key() ^ 0xe5c60bf)))
                                            .getMethod(StringDecoder.decodeTriple("",
                                            (char) (CharKeyB.key() ^ 0x58d05051),
                                            (char) (CharKeyC.key() ^ 0xb86ed7c1),
                                            (char) (XorKeySourceC.key() ^ 0xfcf45aa8)),
                                            Class.forName(StringDecoder.decodePair("",
                                            (char) (CharKeyB.key() ^ 0x58d050f0),
                                            (char) (XorKeySourceC.key() ^ 0xfcf45aa2))));
                                    Object[] postArgs = {postedResult};
                                    try {
                                        postMethod.invoke(owner, postArgs);
                                        // Returning here ends the posted work after the one call
                                        // succeeds.
                                        return;
                                    } catch (InvocationTargetException e) {
                                        throw e.getCause();
                                    } catch (Exception e) {
                                        throw e;
                                    }
                                }
                            } catch (Throwable thrown) {
                                // Failures surface on the main thread, from the Handler's
                                // dispatch, with the original exception type.
                                throw rethrow(thrown);
                            }
                        }

                        /**
                         * The unchecked cast to T lets any Throwable, checked or not, be thrown
                         * without a throws clause. The RuntimeException return type only lets
                         * callers write throw rethrow(t); nothing is ever returned.
                         */
                        private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                            throw (T) thrown;
                        }
                    }
                    // Posting hands off the result. The rest of run continues on the executor
                    // thread, concurrently with the posted task.
                    mainThreadHandler.post(new PostResultTask());
                    int finalSeed = seedA;
                    // With incrementA 1 and modulusA 2 the left side is 0, and cachedA starts at
                    // 0, so this fires only after one of these statics changes.
                    if ((incrementA + finalSeed) * finalSeed % modulusA != cachedA) {
                        // Refreshes seedA and cachedA from two more reflected static calls.
                        Method seedMethod = Class.forName(StringDecoder.decodeTriple("",
                                (char) (XorKeySourceC.key() ^ 0xfcf45a82),
                                (char) (CharKeyC.key() ^ 0xb86ed7f0),
                                (char) (CharKeyB.key() ^ 0x58d05069)))
                                .getMethod(StringDecoder.decodePair("",
                                (char) (XorKeySourceC.key() ^ 0xfcf45ae6),
                                (char) (CharKeyC.key() ^ 0xb86ed7ac)));
                        Object[] seedArgs = new Object[0];
                        Object newSeed;
                        try {
                            newSeed = seedMethod.invoke(null, seedArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        seedA = (Integer) newSeed;
                        Method cacheMethod = Class.forName(StringDecoder.decodeTriple("",
                                (char) (XorKeySourceB.key() ^ 0xe5c60b8),
                                (char) (XorKeySourceB.key() ^ 0xe5c604f),
                                (char) (CharKeyC.key() ^ 0xb86ed7ab)))
                                .getMethod(StringDecoder.decodePair("",
                                (char) (XorKeySourceC.key() ^ 0xfcf45a0f),
                                (char) (CharKeyB.key() ^ 0x58d05069)));
                        Object[] cacheArgs = new Object[0];
                        Object newCached;
                        try {
                            newCached = cacheMethod.invoke(null, cacheArgs);
                        } catch (InvocationTargetException e) {
                            throw e.getCause();
                        }
                        cachedA = (Integer) newCached;
                    }
                } catch (Throwable thrown) {
                    // Any failure, including those unwrapped from reflection, escapes run on the
                    // executor thread unchanged.
                    throw rethrow(thrown);
                }
            }

            /**
             * Same unchecked-cast rethrow as in PostResultTask: the cast lets a checked Throwable
             * leave run, which declares none.
             */
            private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
                throw (T) thrown;
            }
        }
        // Returns at once; all the work happens later on this instance's executor thread.
        executor.execute(new ExecuteTask());
    }

    /**
     * Each subclass supplies the value of type T here.
     */
    public abstract T doInBackground();

    /**
     * Does nothing by default; subclasses may override it.
     */
    public void onPostExecute(T result) {}
}
