// Teilen und Speichern der Seite gehen an Android (QuadetraNativ) statt an den Browser
(function () {
    var nativ = window.QuadetraNativ;
    if (!nativ) {
        return;
    }
    function base64(blob) {
        return new Promise(function (fertig, fehler) {
            var leser = new FileReader();
            leser.onload = function () {
                fertig(leser.result.split(',')[1]);
            };
            leser.onerror = fehler;
            leser.readAsDataURL(blob);
        });
    }
    navigator.share = function (daten) {
        var datei = daten.files && daten.files[0];
        var ok = datei
            ? base64(datei).then(function (b) {
                return nativ.teilenDatei(b, datei.name, datei.type, daten.title || '');
            })
            : Promise.resolve(nativ.teilenText(daten.title || '', [daten.text, daten.url].filter(Boolean).join('\n')));
        return ok.then(function (geteilt) {
            if (!geteilt) {
                throw new Error('Teilen fehlgeschlagen');
            }
        });
    };
    document.addEventListener('click', function (e) {
        var link = e.target.closest && e.target.closest('a[download]');
        if (link) {
            e.preventDefault();
            fetch(link.href).then(function (antwort) {
                return antwort.blob();
            }).then(function (blob) {
                return base64(blob).then(function (b) {
                    nativ.sichern(b, link.download, blob.type);
                });
            });
        }
    }, true);
})();
