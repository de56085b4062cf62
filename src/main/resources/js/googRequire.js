// The object a Closure namespace compiled into the page's bundle names, for plain scripts:
// googRequire('rs.zapa.layout').
function googRequire(namespace) {
    return goog.getObjectByName(namespace);
}
