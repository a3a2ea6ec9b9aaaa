-- Entry script of the native trade module (libweituo): each client request passes through
-- handleClientReq before the module sends it to the broker's front. Plainest form: sent as is.
function handleClientReq(req)
    return req
end
