// Weg heim: ein Knopf auf jeder Seite der Box, der zur Boxwahl der App führt
(function () {
    if (document.getElementById('quadetra-heim')) {
        return;
    }
    var knopf = document.createElement('button');
    knopf.id = 'quadetra-heim';
    knopf.textContent = 'Boxwahl';
    knopf.style.cssText = 'position:fixed;right:12px;bottom:12px;z-index:2147483647;'
        + 'padding:10px 16px;border:0;border-radius:6px;background:#1565c0;color:#fff;font:16px sans-serif';
    knopf.onclick = function () {
        location.href = '__START__';
    };
    document.body.appendChild(knopf);
})();
