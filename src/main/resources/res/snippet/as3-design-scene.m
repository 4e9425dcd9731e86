#import "SceneScript.h"
LIBRARYIMPORTS

// Behaviour made from blocks.
@interface CLASSNAME : SceneScript
{
ATTRIBUTES
}
@end

@implementation CLASSNAME

- (id)initWithScene:(Scene*)s
{
	self = [super initWithScene:s];
	return self;
}

- (void)init2
{
EVENTS
}

CONTENTS

- (void)forwardMessage:(NSString*)msg
{
MESSAGES
}

@end
