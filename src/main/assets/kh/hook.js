/*
 * Run by KhWebView in the account-opening page: reports each page of the flow (its title, when it
 * shows) and the mobile and ID card numbers the user enters to window.hXKhInterface.
 */
(function () {
    var kh = window.hXKhInterface;
    if (!kh || window.hXKhHooked) {
        return;
    }
    window.hXKhHooked = true;
    var lastTitle = null;
    function checkTitle() {
        var title = document.title;
        if (title && title !== lastTitle) {
            lastTitle = title;
            kh.addNewRecord(String(new Date().getTime()), title);
        }
    }
    document.addEventListener('change', function (event) {
        var value = String((event.target && event.target.value) || '').replace(/\s/g, '');
        if (/^1\d{10}$/.test(value)) {
            kh.addMobile(value);
        } else if (/^(\d{15}|\d{17}[\dXx])$/.test(value)) {
            kh.addIdCard(value);
        }
    }, true);
    checkTitle();
    setInterval(checkTitle, 1000);
})();
