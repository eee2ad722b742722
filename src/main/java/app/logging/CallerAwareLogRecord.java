/*
 * Log record whose source class and method are found lazily from the stack rather than at
 * construction. The first getter call walks the stack; an explicit setter marks the record
 * resolved, so its value is kept and no walk happens. The stack is taken when a getter first runs,
 * so the owner class's frames must be on it at that moment, or both names come out as unknown.
 */
package app.logging;

import java.util.logging.Level;
import java.util.logging.LogRecord;

public final class CallerAwareLogRecord
        extends LogRecord {
    public final String ownerClassName;
    /**
     * Once true, the getters return the stored values without walking the stack.
     */
    public boolean stackResolved;

    public CallerAwareLogRecord(Level level, String message, String ownerClassName) {
        super(level, message);
        this.ownerClassName = ownerClassName;
    }

    // The caller is the first stack frame after the owner class's frames.
    public final void resolveCallerLocation() {
        this.stackResolved = true;
        // Index 0 is this method's own frame, and each higher index is an older caller.
        StackTraceElement[] stackTrace = new Throwable().getStackTrace();
        int length = stackTrace.length;
        boolean ownerFound = false;
        String methodName = "<unknown>";
        int index = 0;
        // Example trace [this record, owner, owner, Foo.run]: the owner is found at index 1, index
        // 2 is skipped as another owner frame, and index 3 yields Foo and run.
        do {
            if (index >= length) {
                setSourceClassName("<unknown>");
                break;
            }

            StackTraceElement stackTraceElement = stackTrace[index];
            String className = stackTraceElement.getClassName();
            if (ownerFound) {
                if (!this.ownerClassName.equals(className)) {
                    setSourceClassName(className);
                    methodName = stackTraceElement.getMethodName();
                    break;
                }
            } else {
                ownerFound = this.ownerClassName.equals(className);
            }

            index++;
        } while (true);
        setSourceMethodName(methodName);

    }

    @Override
    public final String getSourceClassName() {
        if (!this.stackResolved) {
            resolveCallerLocation();
        }
        return super.getSourceClassName();
    }

    @Override
    public final String getSourceMethodName() {
        if (!this.stackResolved) {
            resolveCallerLocation();
        }
        return super.getSourceMethodName();
    }

    @Override
    public final void setSourceClassName(String sourceClassName) {
        this.stackResolved = true;
        super.setSourceClassName(sourceClassName);
    }

    @Override
    public final void setSourceMethodName(String sourceMethodName) {
        this.stackResolved = true;
        super.setSourceMethodName(sourceMethodName);
    }
}
