// A tap on a picture opens the picture viewer; a tap on a link tells the app the next page's title.
document.addEventListener('click', function (e) {
	var t = e.target;
	if (t.tagName == 'IMG') {
		var imgs = document.getElementsByTagName('img'), urls = [], index = 0;
		for (var i = 0; i < imgs.length; i++) {
			urls.push(imgs[i].src);
			if (imgs[i] == t) index = i;
		}
		window.ImageClick.onImageClick(index, urls);
	} else if (t.tagName == 'A') {
		window.ImageClick.onHrefClick(t.innerText);
	}
});
