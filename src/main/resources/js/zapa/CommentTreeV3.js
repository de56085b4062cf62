// Namespace of the comment tree's scripts (CommentsTreeV3 includes it). Each tree (class
// "comments-tree") carries its event URLs: the captcha image and its hidden text come from
// data-update-kaptcha-url; the form posts to data-response-url (with commentId and level when it
// answers a comment) and the returned HTML goes into the tree, or the returned errors are shown;
// "Пожаловаться" sends url, id and complaintText to data-report-url; data-check-new-comments-url
// is polled for comments of others.
goog.provide('rs.zapa.CommentTreeV3');

rs.zapa.CommentTreeV3.send = function (method, url, params, onAnswer) {
    var body = [];
    for (var name in params) {
        body.push(encodeURIComponent(name) + "=" + encodeURIComponent(params[name]));
    }
    var xhr = new XMLHttpRequest();
    var get = method === "GET" && body.length;
    xhr.open(method, get ? url + (url.indexOf("?") < 0 ? "?" : "&") + body.join("&") : url);
    xhr.setRequestHeader("X-Requested-With", "XMLHttpRequest");
    xhr.setRequestHeader("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
    xhr.onload = function () {
        onAnswer(xhr.responseText);
    };
    xhr.send(method === "POST" ? body.join("&") : null);
};

rs.zapa.CommentTreeV3.level = function (node) {
    return parseInt(node.querySelector(".comment").getAttribute("data-level"), 10);
};

/** Puts a rendered comment under its parent's answers, or a root comment after the last one. */
rs.zapa.CommentTreeV3.insert = function (tree, html, parentId) {
    var node = document.createElement("div");
    node.className = "comment-node";
    node.innerHTML = html + '<div class="response-to" style="display: none"></div>';
    var comment = node.querySelector(".comment");
    if (!comment || document.getElementById(comment.id)) {
        return;
    }
    node.style.paddingLeft = (rs.zapa.CommentTreeV3.level(node) + 1) * 20 + "px";
    var nodes = tree.querySelectorAll(".comments-tree > .comment-node");
    var before = nodes.length ? nodes[nodes.length - 1].nextSibling : tree.firstChild;
    var parent = parentId == null ? null : document.getElementById("comment-" + parentId);
    if (parent) {
        var parentLevel = rs.zapa.CommentTreeV3.level(parent.parentNode);
        before = parent.parentNode.nextSibling;
        while (before && (before.nodeType !== 1 || (before.className === "comment-node"
                && rs.zapa.CommentTreeV3.level(before) > parentLevel))) {
            before = before.nextSibling;
        }
    }
    tree.insertBefore(node, before);
};

rs.zapa.CommentTreeV3.init = function (tree) {
    var form = tree.querySelector(".comment-form");
    var image = tree.querySelector("img.kaptcha");
    var answerTo = null;
    var updateKaptcha = function () {
        rs.zapa.CommentTreeV3.send("GET", tree.getAttribute("data-update-kaptcha-url"), {}, function (text) {
            var answer = JSON.parse(text);
            image.src = answer.imageURL;
            form.elements["kaptchaText"].value = answer.text;
        });
    };
    tree.addEventListener("click", function (event) {
        var link = event.target;
        if (link.className === "answer" && form) {
            event.preventDefault();
            answerTo = link.parentNode;
            var place = answerTo.parentNode.querySelector(".response-to");
            place.appendChild(form);
            place.style.display = "";
        } else if (link.className === "report") {
            event.preventDefault();
            var complaint = window.prompt("Причина жалобы", "");
            if (complaint !== null) {
                rs.zapa.CommentTreeV3.send("GET", tree.getAttribute("data-report-url"), {
                    url: tree.getAttribute("data-page-url"),
                    id: link.getAttribute("data-comment-id"),
                    complaintText: complaint
                }, function () {
                    link.textContent = "Жалоба отправлена";
                });
            }
        }
    });
    if (!form) {
        return;
    }
    if (image) {
        updateKaptcha();
    }
    var errors = document.createElement("p");
    errors.className = "comment-errors";
    form.insertBefore(errors, form.firstChild);
    form.addEventListener("submit", function (event) {
        event.preventDefault();
        var params = {};
        Array.prototype.forEach.call(form.elements, function (field) {
            if (field.name) {
                params[field.name] = field.value;
            }
        });
        if (answerTo) {
            params.commentId = answerTo.getAttribute("data-id");
            params.level = answerTo.getAttribute("data-level");
        }
        rs.zapa.CommentTreeV3.send("POST", tree.getAttribute("data-response-url"), params, function (text) {
            var answer = JSON.parse(text);
            if (image) {
                updateKaptcha();
            }
            if (!answer.success) {
                errors.textContent = answer.errors;
                return;
            }
            errors.textContent = "";
            form.elements["text"].value = "";
            rs.zapa.CommentTreeV3.insert(tree, answer.html, answer.parentId);
            if (answerTo) {
                answerTo.parentNode.querySelector(".response-to").style.display = "none";
                tree.appendChild(form);
                answerTo = null;
            }
        });
    });
    window.setInterval(function () {
        rs.zapa.CommentTreeV3.send("GET", tree.getAttribute("data-check-new-comments-url"), {}, function (text) {
            JSON.parse(text).renderedComments.forEach(function (comment) {
                rs.zapa.CommentTreeV3.insert(tree, comment.html, comment.parentId);
            });
        });
    }, 30000);
};

document.addEventListener("DOMContentLoaded", function () {
    Array.prototype.forEach.call(document.querySelectorAll(".comments-tree"), rs.zapa.CommentTreeV3.init);
});
