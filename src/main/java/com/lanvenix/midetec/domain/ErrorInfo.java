package com.lanvenix.midetec.domain;

/**
 * Error body of a failed server request, e.g. {"error_code": 4, "error_cause": "no such service."}.
 * error_code is kept as a String (Gson also accepts a JSON number for it).
 */
public class ErrorInfo {

    /**
     * Gson maps fields by name, so these names keep the JSON keys' underscore form. Renaming one
     * leaves it null.
     */
    private String error_code;

    private String error_cause;

    public String getError_code() {
        return error_code;
    }

    public void setError_code(String error_code) {
        this.error_code = error_code;
    }

    public String getError_cause() {
        return error_cause;
    }

    public void setError_cause(String error_cause) {
        this.error_cause = error_cause;
    }
}
