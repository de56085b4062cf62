// The admin layout's list of towns is shown on a click on the current town, and hidden on the next.
window.addEventListener('load', function () {
    var current = document.getElementById('adminCurrentTown');
    var towns = document.getElementById('adminTowns');
    if (current && towns) {
        towns.style.display = 'none';
        current.onclick = function () {
            towns.style.display = towns.style.display === 'none' ? '' : 'none';
            return false;
        };
    }
});
