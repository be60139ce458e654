window.pageReady = function () { return "ready"; };
