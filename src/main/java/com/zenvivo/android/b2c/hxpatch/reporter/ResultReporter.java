/*
 * Maps integer event codes from HexinEventReport onto abstract outcome callbacks that subclasses
 * implement, so concrete reporters never handle raw codes. Codes outside the listed cases fall
 * through every switch and are ignored without any callback.
 */
package com.zenvivo.android.b2c.hxpatch.reporter;

public abstract class ResultReporter implements HexinEventReport.Reporter {
    @Override
    public void onReport(int event) {
        // Codes 120-124 and 450-452 are also handled by the two-argument overload, so the callback
        // depends on which overload is called: onReport(120) reaches onFailure while onReport(120,
        // msg) reaches onApplyFail.
        switch (event) {
            case 7:
            case 8:
            case 9:
            case 71:
            case 74:
            case 75:
            case 76:
            case 78:
            case 79:
            case 80:
            case 81:
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
            case 150:
            case 151:
            case 152:
            case 153:
            case 154:
            case 155:
            case 156:
            case 157:
            case 158:
            case 180:
            case 181:
            case 182:
            case 183:
            case 184:
            case 300:
            case 301:
            case 302:
            case 303:
            case 304:
            case 305:
            case 306:
            case 307:
            case 308:
            case 309:
            case 350:
            case 351:
            case 352:
            case 353:
            case 354:
            case 355:
            case 356:
            case 357:
            case 358:
            case 450:
            case 451:
            case 452:
                onFailure(event);
                break;
            // Apply successes 200-204 and load successes 400-404 pass the code on unchanged, e.g.
            // onReport(202) calls onApplySuccess(202).
            case 200:
            case 201:
            case 202:
            case 203:
            case 204:
                onApplySuccess(event);
                break;
            case 400:
            case 401:
            case 402:
            case 403:
            case 404:
                onLoadSuccess(event);
                break;
        }
    }

    @Override
    public void onReport(int what, String msg) {
        // Load error codes such as 253 are routed only here; sent through the one-argument
        // overload they match no case and are dropped.
        switch (what) {
            case 250:
            case 251:
            case 252:
            case 253:
            case 254:
            case 255:
            case 256:
                onLoadError(what, msg);
                break;
            case 120:
            case 121:
            case 122:
            case 123:
            case 124:
                onApplyFail(what, msg);
                break;
            case 450:
            case 451:
            case 452:
                onLoadInterpret(what, msg);
                break;
        }
    }

    /**
     * Any message-only report is treated as an exception, whatever its text, including null.
     */
    @Override
    public void onReport(String msg) {
        onException(msg);
    }

    protected abstract void onApplyFail(int code, String msg);

    public abstract void onException(String msg);

    public abstract void onFailure(int code);

    public abstract void onApplySuccess(int code);

    protected abstract void onLoadInterpret(int code, String msg);

    public abstract void onLoadSuccess(int code);

    public abstract void onLoadError(int code, String msg);
}
