// The discovery pages' side of the app's script bridge (window.UnifiedAnalytics) and the calls the app makes.
function report(kind, data) {
  if (window.UnifiedAnalytics) {
    window.UnifiedAnalytics[kind](JSON.stringify(data));
  }
}
window.trackURL = function (url) { report('appviewLogPageView', {page: {url: url, title: document.title}}); };
window.updateLocation = function (location) { document.getElementById('location').textContent = location.countryCode || ''; };
window.showSearch = function () { document.getElementById('search').focus(); };
