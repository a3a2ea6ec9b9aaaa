// Page side of the bridge that BridgeWebView / WebViewJavaScriptBridgePlus inject when a page loads.
// The page calls WebViewJavascriptBridge.callHandler(name, data, callback); the message goes to the
// client's window.android.onActionEvent as a JSON array of {handlerName, callbackId, data}; the
// client answers through _handleMessageFromObjC('{"responseId":..,"handlerName":..,"responseData":..}')
// and sends page events (onShow, onHide) through _handleActionEventFromObjC(action, data).
(function () {
    if (window.WebViewJavascriptBridge) {
        return;
    }
    var callbacks = {};
    var handlers = {};
    var actionHandlers = {};
    var uniqueId = 1;

    function send(handlerName, data, callback, onlineId) {
        var message = {handlerName: handlerName, data: data === undefined ? '' : data};
        if (callback) {
            var callbackId = 'cb_' + (uniqueId++) + '_' + new Date().getTime();
            callbacks[callbackId] = callback;
            message.callbackId = callbackId;
        }
        if (onlineId !== undefined && onlineId !== null) {
            message.onlineId = String(onlineId);
        }
        window.android.onActionEvent(JSON.stringify([message]));
    }

    function parse(value) {
        if (typeof value === 'string') {
            try {
                return JSON.parse(value);
            } catch (e) {
                return value;
            }
        }
        return value;
    }

    window.WebViewJavascriptBridge = {
        callHandler: function (handlerName, data, callback) {
            if (typeof data === 'function') {
                callback = data;
                data = '';
            }
            send(handlerName, data, callback);
        },
        callOnlineHandler: function (onlineId, handlerName, data, callback) {
            send(handlerName, data, callback, onlineId);
        },
        clearOnlineHandler: function (onlineIds) {
            window.android.onClearOnlineCache(JSON.stringify({onlineId: onlineIds || ['all']}));
        },
        registerHandler: function (handlerName, handler) {
            handlers[handlerName] = handler;
        },
        registerActionHandler: function (action, handler) {
            actionHandlers[action] = handler;
        },
        _handleMessageFromObjC: function (messageJSON) {
            var message = parse(messageJSON);
            var data = parse(message.responseData);
            if (message.responseId && callbacks[message.responseId]) {
                callbacks[message.responseId](data);
            } else if (message.handlerName && handlers[message.handlerName]) {
                handlers[message.handlerName](data);
            }
        },
        _handleActionEventFromObjC: function (action, data) {
            if (actionHandlers[action]) {
                actionHandlers[action](parse(data));
            }
        }
    };

    var readyEvent = document.createEvent('Events');
    readyEvent.initEvent('WebViewJavascriptBridgeReady', false, false);
    readyEvent.bridge = window.WebViewJavascriptBridge;
    document.dispatchEvent(readyEvent);
})();
